/*
 * An empty class that declares no fields, constructors or methods.
 */
package com.tvt.configure;

public class ComboItem {
}
