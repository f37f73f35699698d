#!/bin/bash
# Maven can't read aars: their classes go to target/classes; aapt makes R and res.apk.
set -e
mvn -q dependency:copy-dependencies -DincludeTypes=aar -DoutputDirectory=target/aar
res=(-S src/main/res) packages=
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  unzip -qo $aar -d $dir && unzip -qo $dir/classes.jar -d target/classes
  if [ -d $dir/res/values ]; then
    sed -i 's/<id name=/<item type="id" name=/' $dir/res/values/*.xml
    res+=(-S $dir/res) packages+=:$(grep -o 'package="[^"]*' $dir/AndroidManifest.xml | cut -c10-)
  fi
done
aapt p -f -m -J target/classes -M src/main/AndroidManifest.xml "${res[@]}" --auto-add-overlay \
  --extra-packages ${packages:1} -I /usr/share/android-framework-res/framework-res.apk -F target/res.apk
javac $(find target/classes -name R.java)
mvn test -Dkotlin.compiler.daemon=false "$@"
