/*
 * Holds id_perfis, foto, nome and logado in package-private fields, stored by the constructor
 * exactly as given.
 */
package br.tv.watch.watchbrasil;

public class Profile {

    /**
     * Each Profile keeps its own values.
     */
    int id_perfis;
    String foto;
    String nome;
    boolean logado;

    public Profile(int id_perfis, String foto, String nome, boolean logado) {

        this.id_perfis = id_perfis;
        this.foto = foto;
        this.nome = nome;
        this.logado = logado;

    }

}
