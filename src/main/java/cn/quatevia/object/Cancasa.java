/*
 * Declares no fields or methods, so its instances carry no data.
 */
package cn.quatevia.object;

public class Cancasa {
}
