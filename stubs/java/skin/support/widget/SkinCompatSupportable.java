package skin.support.widget;

/**
 * Stand-in for skin-support 3.x (com.ximsfei:skin-support): a view that re-reads its skinned
 * resources when told to.
 */
public interface SkinCompatSupportable {

    void applySkin();
}
