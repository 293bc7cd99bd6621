package br.tv.watch.watchbrasil;

public class Profile {

    /**
     * Fields are static: each new Profile replaces the values seen through every instance.
     */
    static int id_perfis;
    static String foto;
    static String nome;
    static boolean logado;

    public Profile(int id_perfis, String foto, String nome, boolean logado) {

        this.id_perfis = id_perfis;
        this.foto = foto;
        this.nome = nome;
        this.logado = logado;

    }

}
