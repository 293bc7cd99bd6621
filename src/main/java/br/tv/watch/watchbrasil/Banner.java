package br.tv.watch.watchbrasil;

/**
 * All fields are static, so each new Banner overwrites the values set by every earlier one.
 */
public class Banner {

    static int id;
    static String titulo;
    static String image;
    static int stars;
    static int favorito;

    public Banner(int _id,String _titulo,String _image,int _stars,int _favorito){

        Banner.id = _id;
        Banner.titulo = _titulo;
        Banner.image = _image;
        Banner.stars = _stars;
        Banner.favorito = _favorito;

    }

}
