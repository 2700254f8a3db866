# Run by Maven before compiling: puts the AARs' classes on the class path, makes R and the
# resource package with Debian's aapt, and the stand-in server's certificate with keytool.
set -e
cd target
mkdir -p gen classes
for a in aar/*.aar; do
    d="aar/$(basename "$a" .aar)"
    unzip -qo "$a" -d "$d"
    unzip -qo "$d/classes.jar" -d classes
done
aapt p -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res -S aar/appcompat-v7-25.3.1/res \
    -I /usr/share/android-framework-res/framework-res.apk -J gen --extra-packages android.support.v7.appcompat -F app.ap_
[ -f server.p12 ] || keytool -genkeypair -keystore server.p12 -storepass changeit -alias server -keyalg RSA \
    -dname CN=app-server.example -ext SAN=dns:app-server.example -validity 3650
