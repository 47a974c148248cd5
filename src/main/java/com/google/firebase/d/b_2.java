/*
 * Joins a set of e_2 values once, in the constructor, into one string, which a() returns, with a
 * second list from d_2's a() appended whenever that set is not empty. The static b() chains a
 * builder started from g.class with an n built from e_2.class and 2, and with c_2's shared
 * instance.
 */
package com.google.firebase.d;

import com.google.firebase.components.n;

import java.util.Iterator;
import java.util.Set;

public final class b_2 implements g {
  private final String a;

  private final d_2 b;

  b_2(Set<e_2> libraryVersions, d_2 heartBeatInfo) {
    this.a = a(libraryVersions);
    this.b = heartBeatInfo;
  }

  @Override
  public final String a() {
    if (b.a().isEmpty()) {
      return a;
    } else {
      return a + ' ' + a(b.a());
    }
  }

  /**
   * Each element gives its a(), a slash and its b(), with a space only between elements, so two
   * elements give "x/1 y/2" and an empty set gives "".
   */
  private static String a(Set<e_2> versions) {
    StringBuilder builder = new StringBuilder();
    for (Iterator<e_2> iterator = versions.iterator(); iterator.hasNext(); ) {
      e_2 enumeratedVersion = iterator.next();
      builder.append(enumeratedVersion.a());
      builder.append('/');
      builder.append(enumeratedVersion.b());
      if (iterator.hasNext()) {
        builder.append(' ');
      }
    }
    return builder.toString();
  }

  public static com.google.firebase.components.b_2<g> b() {
    return com.google.firebase.components.b_2.a(g.class)
        .a(new n(e_2.class, 2))
        .a(c_2.a())
        .a();
  }
}
