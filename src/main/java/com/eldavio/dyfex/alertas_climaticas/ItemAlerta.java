package com.eldavio.dyfex.alertas_climaticas;

//una alerta climatica: su titulo y su texto
public class ItemAlerta {
    private String titulo;
    private String info;

    public ItemAlerta(String titulo, String info) {
        this.titulo = titulo;
        this.info = info;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getInfo() {
        return info;
    }
}
