/*
 * Declares an empty package-private class that has no fields, constructors or methods.
 */
package cn.belrotor.launcher2;

class PlaceholderHolder {
}
