/*
 * Holds one of two values, tagged with a side that callers switch on.
 */
package com.garleno.sdk.commons.lang;

public final class Either<L, R> {
    private L left;
    private R right;
    private Side side;

    private Either(L left, R right) {
        this.left = left;
        this.right = right;
        // The side depends only on whether left is non-null, so left(null) reports Right.
        this.side = left != null ? Side.Left : Side.Right;
    }

    public static <A, B> Either<A, B> left(A left) {
        return new Either<A, B>(left, null);
    }

    public static <A, B> Either<A, B> right(B right) {
        return new Either<A, B>(null, right);
    }

    public final L getLeft() {
        return left;
    }

    public final R getRight() {
        return right;
    }

    public final Side getSide() {
        return side;
    }

    public enum Side {Left, Right}
}
