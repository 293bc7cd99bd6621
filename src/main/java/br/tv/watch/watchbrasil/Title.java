/*
 * Holds the text and numeric details of one title in package-private fields that the constructor
 * sets.
 */
package br.tv.watch.watchbrasil;

public class Title {

    /**
     * Each Title keeps its own fifteen values.
     */
    String id_kaltura;
    String title;
    String sinopse;
    String censura;
    int ano;
    String diretor;
    String atores;
    String cover;
    String highlight2;
    String duracao;
    String availability;
    String preco;
    Boolean disponivel;
    String generos;
    String genero;

    /**
     * Arguments come in the same order as the fields and are stored as given. ano is a primitive
     * int, but disponivel is a Boolean object, so it can be null.
     */
    public Title(String id_kaltura, String title, String sinopse, String censura, int ano, String diretor, String atores, String cover, String highlight2, String duracao, String availability, String preco, Boolean disponivel, String generos, String genero) {

        this.id_kaltura = id_kaltura;
        this.title = title;
        this.sinopse = sinopse;
        this.censura = censura;
        this.ano = ano;
        this.diretor = diretor;
        this.atores = atores;
        this.cover = cover;
        this.highlight2 = highlight2;
        this.duracao = duracao;
        this.availability = availability;
        this.preco = preco;
        this.disponivel = disponivel;
        this.generos = generos;
        this.genero = genero;

    }

}
