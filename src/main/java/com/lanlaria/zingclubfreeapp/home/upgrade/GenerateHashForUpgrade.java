/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanlaria.zingclubfreeapp.home.upgrade;

public class GenerateHashForUpgrade {

}
