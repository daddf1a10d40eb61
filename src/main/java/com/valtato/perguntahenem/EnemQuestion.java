/*
 * Plain holder for one question: its statement, five answer texts, resolution, right answer and
 * image reference.
 */
package com.valtato.perguntahenem;

public class EnemQuestion {
    public int id;
    public String enunciado;
    public String respA;
    public String respB;
    public String respC;
    public String respD;
    public String respE;
    public String resolution;
    public String respRight;
    public String image;
}
