/*
 * Holds one news row: title, subtitle, date and image URL. Inicio fills it from its JSON, and it
 * has no setters, so values never change after construction.
 */
package com.eldavio.dyfex.noticias;

//una noticia de la lista de inicio
public class ItemNoticia {
	private String titulo;
	private String subtitulo;
	private String fecha;
	private String imgUrl;

	public ItemNoticia(String titulo, String subtitulo, String fecha, String imgUrl) {
		this.titulo = titulo;
		this.subtitulo = subtitulo;
		this.fecha = fecha;
		this.imgUrl = imgUrl;
	}

	public String getTitulo() {
		return titulo;
	}

	public String getSubtitulo() {
		return subtitulo;
	}

	public String getFecha() {
		return fecha;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
