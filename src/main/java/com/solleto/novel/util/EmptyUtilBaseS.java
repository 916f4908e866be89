/*
 * Empty abstract class; it declares no members, state or behavior.
 */
package com.solleto.novel.util;

public abstract class EmptyUtilBaseS {
}
