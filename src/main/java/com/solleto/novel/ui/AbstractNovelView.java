/*
 * Declares an empty abstract base type with no members or behaviour of its own.
 */
package com.solleto.novel.ui;

public abstract class AbstractNovelView {
}
