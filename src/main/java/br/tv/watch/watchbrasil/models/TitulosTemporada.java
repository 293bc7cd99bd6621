/*
 * Declares an empty public model class with no fields or methods.
 */
package br.tv.watch.watchbrasil.models;

public class TitulosTemporada {
}
