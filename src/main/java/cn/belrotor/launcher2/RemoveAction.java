/*
 * Enumerates two removal choices: DELETE and CLOSE.
 */
package cn.belrotor.launcher2;

public enum RemoveAction {
    DELETE, CLOSE
}
