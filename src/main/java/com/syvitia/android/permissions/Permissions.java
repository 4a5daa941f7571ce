package com.syvitia.android.permissions;

/**
 * Result of checking a runtime permission.
 */
enum Permissions {
  /** The permission is granted. */
  GRANTED,

  /** The permission is denied. */
  DENIED,

  /** The permission was not found. */
  NOT_FOUND
}
