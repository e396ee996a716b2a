/*
 * Component that stores an asset path string, empty by default.
 */
package extend.relax.ui.other;

import editor.object.component.Component;

public class AssetPathComponent extends Component {
    public String assetPath = "";
}
