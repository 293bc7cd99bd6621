/*
 * Holds one banner's id, title, image, star count and favorite value in package-visible fields,
 * all set by the constructor.
 */
package br.tv.watch.watchbrasil;

/**
 * Each Banner keeps its own values.
 */
public class Banner {

    int id;
    String titulo;
    String image;
    int stars;
    int favorito;

    public Banner(int _id,String _titulo,String _image,int _stars,int _favorito){

        this.id = _id;
        this.titulo = _titulo;
        this.image = _image;
        this.stars = _stars;
        this.favorito = _favorito;

    }

}
