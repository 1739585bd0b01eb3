package unnamed;

/** Marks an enum whose constants are stored by ordinal or name, so they must not be renamed. */
public @interface KeepEnumValues {
}
