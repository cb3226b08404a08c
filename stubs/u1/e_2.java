package u1;

/**
 * Stand-in for the networking library's request priority.
 */
public enum e_2 {
    LOW, HIGH
}
