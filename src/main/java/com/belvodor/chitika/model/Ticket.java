/*
 * Declares a class with no fields, constructors or methods of its own.
 */
package com.belvodor.chitika.model;

public class Ticket {
}
