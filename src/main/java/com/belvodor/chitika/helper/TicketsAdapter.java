/*
 * Declares a class with no fields, constructors or methods of its own.
 */
package com.belvodor.chitika.helper;

public class TicketsAdapter {
}
