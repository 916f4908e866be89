/*
 * Declares an empty abstract base class with no fields or methods.
 */
package com.solleto.novel.ui;

public abstract class AbstractUiBaseB {
}
