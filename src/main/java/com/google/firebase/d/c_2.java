/*
 * Holds one shared instance whose a(container) builds a b_2 from the container's b(e_2.class) set
 * and from d_2.b().
 */
package com.google.firebase.d;

final class c_2 implements com.google.firebase.components.g {
  private static final c_2 a = new c_2();

  private c_2() {}

  public static com.google.firebase.components.g a() {
    return a;
  }

  @Override
  public final Object a(com.google.firebase.components.e_2 container) {
    return new b_2(container.b(e_2.class), d_2.b());
  }
}
