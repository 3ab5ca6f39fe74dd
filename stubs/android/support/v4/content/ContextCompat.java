package android.support.v4.content;

/** Stand-in for the support ContextCompat: androidx's, whose getColor it inherits. */
public class ContextCompat extends androidx.core.content.ContextCompat {
}
