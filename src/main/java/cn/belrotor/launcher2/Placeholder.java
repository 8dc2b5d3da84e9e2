/*
 * Empty public class with no members or behavior of its own.
 */
package cn.belrotor.launcher2;

public class Placeholder {
}
