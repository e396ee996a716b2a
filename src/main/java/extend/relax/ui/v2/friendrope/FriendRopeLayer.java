package extend.relax.ui.v2.friendrope;

/**
 * Collision layers of FriendRope's fixtures. Scene fixtures keep Box2D's default category, which
 * is DEFAULT here; the rope's links collide with nothing, so they neither catch on the ground nor
 * push the players they hang between.
 */
public class FriendRopeLayer {
    public static FriendRopeLayer instance = new FriendRopeLayer();

    public enum Layer {
        DEFAULT, ROPE
    }

    public short getCategoryBits(Layer layer) {
        return (short) (1 << layer.ordinal());
    }

    public short getMaskBits(Layer layer) {
        return layer == Layer.ROPE ? 0 : (short) 0xFFFF;
    }
}
