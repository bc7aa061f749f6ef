#!/usr/bin/env bash
# Starts an Eclipse IDE (Maven Central's platform bundles under Equinox, Java 17) with the plug-in
# installed: ./start-ide.sh [workspace folder]   (default: target/ide/workspace)
set -euo pipefail
cd "$(dirname "$0")"
root=$(pwd)
ide=$root/target/ide
workspace=$(realpath -m "${1:-$ide/workspace}")

# The plug-in's bundle, then the platform and EMF bundles of ide/pom.xml.
mvn -q package -DskipTests
rm -rf "$ide/plugins"
(cd ide && mvn -q dependency:copy-dependencies -DoutputDirectory="$ide/plugins")

# Batik and its helpers are plain jars: merged into the one bundle org.apache.batik.css that
# org.eclipse.e4.ui.css.core requires, exporting all their packages (org.w3c.css.sac* at 1.3.0).
rm -rf "$ide/batik" && mkdir -p "$ide/batik"
(cd "$ide/batik" && for j in "$ide"/plugins/{batik-,xml-apis-ext-,xmlgraphics-commons-}*.jar; do jar xf "$j"; done)
rm -rf "$ide/batik/META-INF"
exports=$(cd "$ide/batik" && find . -name '*.class' -printf '%h\n' | sort -u | sed 's|^\./||; s|/|.|g' |
	awk '{ printf "%s%s;version=\"%s\"", (NR > 1 ? ",\n " : ""), $0, ($0 ~ /^org\.w3c\.css\.sac/ ? "1.3.0" : "1.19.0") }')
printf 'Bundle-ManifestVersion: 2\nBundle-SymbolicName: org.apache.batik.css\nBundle-Version: 1.19.0\nExport-Package: %s\n' \
	"$exports" > "$ide/batik.mf"
jar cfm "$ide/plugins/org.apache.batik.css-1.19.0.jar" "$ide/batik.mf" -C "$ide/batik" .

# config.ini: every bundle but the framework (plain jars are left out), with the start levels
# that the workbench needs, and the plug-in's own bundle.
symbolic_name() {
	python3 -c 'import re, sys, zipfile
z = zipfile.ZipFile(sys.argv[1])
m = z.read("META-INF/MANIFEST.MF").decode("utf-8", "replace") if "META-INF/MANIFEST.MF" in z.namelist() else ""
m = re.search(r"^Bundle-SymbolicName:\s*([^;\s]+)", re.sub(r"\r?\n ", "", m), re.M)
print(m.group(1) if m else "")' "$1"
}
bundles=""
for j in "$ide"/plugins/*.jar "$root"/target/com.st.stellar.pinmap.pincfg.glsp.editor-1.0.0.jar; do
	name=$(symbolic_name "$j")
	case "$name" in
	"" | org.eclipse.osgi) continue ;;
	org.eclipse.equinox.common | org.apache.felix.scr | org.eclipse.equinox.event | org.apache.aries.spifly.dynamic.bundle)
		start=@2:start ;;
	org.eclipse.core.runtime) start=@start ;;
	*) start="" ;;
	esac
	bundles="$bundles${bundles:+,}reference:file:$j$start"
done
mkdir -p "$ide/configuration"
cat > "$ide/configuration/config.ini" <<EOF
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
EOF

# EclipseStarter's own main leaves the framework running when the workbench closes (osgi.noShutdown),
# so no bundle would stop and save its preferences: the framework is run, then shut down as the
# Eclipse launcher does.
cat > "$ide/Launch.java" <<'EOF'
public class Launch {
	public static void main(String[] args) throws Exception {
		Object exitCode = org.eclipse.core.runtime.adaptor.EclipseStarter.run(args, null);
		System.exit(exitCode instanceof Integer ? (Integer) exitCode : 0);
	}
}
EOF
# Once the platform has loaded AWT (SVG icons, the Properties view), AWT's X error handler calls
# sun.awt.X11.XErrorHandlerUtil from the SWT thread, whose bundle class loader cannot see it: the
# first diagram's Browser then logged a NoClassDefFoundError. That package comes from the JDK.
exec java -Dosgi.compatibility.bootdelegation=false -Dorg.osgi.framework.bootdelegation=sun.awt.X11 \
	-Dosgi.configuration.area="$ide/configuration" \
	-cp "$(echo "$ide"/plugins/org.eclipse.osgi-*.jar)" "$ide/Launch.java" -clean -consoleLog -data "$workspace"
