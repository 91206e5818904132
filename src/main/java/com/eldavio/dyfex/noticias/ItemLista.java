package com.eldavio.dyfex.noticias;

//renglon de AdaptadorLista, el gemelo de AdaptadorNoticia
public class ItemLista extends ItemNoticia {

	public ItemLista(String titulo, String subtitulo, String fecha, String imgUrl) {
		super(titulo, subtitulo, fecha, imgUrl);
	}
}
