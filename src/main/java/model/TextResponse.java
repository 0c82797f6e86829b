package model;

/** Marks a 116-byte reply (two values and a text); CitusSIClient keeps none of them. */
public class TextResponse {
}
