package br.tv.watch.watchbrasil;

public class Title {

    /**
     * Fields are static: every new Title overwrites all fifteen values for every instance, so only
     * the most recently constructed title's data can be read.
     */
    static String id_kaltura;
    static String title;
    static String sinopse;
    static String censura;
    static int ano;
    static String diretor;
    static String atores;
    static String cover;
    static String highlight2;
    static String duracao;
    static String availability;
    static String preco;
    static Boolean disponivel;
    static String generos;
    static String genero;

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
