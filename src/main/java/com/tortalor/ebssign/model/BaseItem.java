/*
 * Empty interface with no methods; it declares no behaviour of its own.
 */
package com.tortalor.ebssign.model;

public interface BaseItem {
}
