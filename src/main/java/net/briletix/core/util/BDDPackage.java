package net.briletix.core.util;

/**
 * The BDD package of a session, which CoreUtil.resetBDDPackage chooses by the "bdd" property;
 * CoreUtil reads the native libraries that a package may need through this class's loader.
 */
public class BDDPackage {
}
