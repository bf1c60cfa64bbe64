package c.A;

/**
 * Empty final class that declares no fields, methods or constructors.
 */
public final class a_2 {}
