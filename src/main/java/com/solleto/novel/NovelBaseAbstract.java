/*
 * Empty abstract class with no fields or methods; it declares no state or behavior.
 */
package com.solleto.novel;

public abstract class NovelBaseAbstract {
}
