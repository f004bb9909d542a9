/*
 * Holds an immutable account filter built from a required non-empty id, a display name that falls
 * back to the id, and key-value criteria that must have non-empty keys and non-null values.
 */
package xyz.torravia.multi.fleet;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bộ lọc tài khoản: id, tên hiển thị và các tiêu chí khớp dạng khóa–giá trị (bản sao không sửa được).
 */
public final class AccountFilter {

  private final String id;
  private final String name;
  private final Map<String, String> criteria;

  public AccountFilter(String id, String name, Map<String, String> criteria) {
    if (id == null || id.isEmpty()) throw new IllegalArgumentException("filter id must be non-empty");
    this.id = id;
    // A null name becomes the id, so name() never returns null.
    this.name = name == null ? id : name;
    if (criteria == null || criteria.isEmpty()) {
      this.criteria = Collections.emptyMap();
    } else {
      for (Map.Entry<String, String> e : criteria.entrySet()) {
        if (e.getKey() == null || e.getKey().isEmpty() || e.getValue() == null) {
          throw new IllegalArgumentException("filter criteria need non-empty keys and non-null values");
        }
      }
      // Copying before wrapping keeps later changes to the caller's map out of this filter and
      // keeps the caller's iteration order.
      this.criteria = Collections.unmodifiableMap(new LinkedHashMap<>(criteria));
    }
  }

  public String id() { return id; }
  public String name() { return name; }
  public Map<String, String> criteria() { return criteria; }
}
