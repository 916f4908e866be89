/*
 * An empty abstract base type with no members.
 */
package com.solleto.novel.ui;

public abstract class UiBase {
}
