package y2;

/**
 * Stand-in for the ad service's initialization status.
 */
public class b_2 {
}
