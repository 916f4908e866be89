/*
 * Declares an abstract class with no members, so it carries no state or behavior.
 */
package com.solleto.novel.logic;

public abstract class EmptyLogicBase {

}
