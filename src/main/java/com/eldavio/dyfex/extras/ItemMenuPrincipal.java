package com.eldavio.dyfex.extras;

//renglon del menu principal; cabecera 1 es un titulo de seccion sin icono
public class ItemMenuPrincipal {
	private String titulo;
	private int icono;
	private int cabecera;

	public ItemMenuPrincipal(String titulo, int icono, int cabecera) {
		this.titulo = titulo;
		this.icono = icono;
		this.cabecera = cabecera;
	}

	public String getTitulo() {
		return titulo;
	}

	public int getIcono() {
		return icono;
	}

	public int getCabecera() {
		return cabecera;
	}
}
