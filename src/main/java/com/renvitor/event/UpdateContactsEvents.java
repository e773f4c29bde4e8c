/*
 * Empty class with no fields or methods; instances carry nothing beyond their type.
 */
package com.renvitor.event;

public class UpdateContactsEvents {
}
