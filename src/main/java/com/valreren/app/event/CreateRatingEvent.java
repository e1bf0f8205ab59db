/*
 * Empty marker class; an instance posted on the bus carries no data beyond its type.
 */
package com.valreren.app.event;

public class CreateRatingEvent {
}
