package model;

/** Marks a 24-byte reply (four values); CitusSIClient keeps none of them. */
public class FourValueResponse {
}
