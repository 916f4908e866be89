/*
 * Empty abstract base class in the job package; it declares no members.
 */
package com.solleto.novel.job;

public abstract class JobBase {
}
