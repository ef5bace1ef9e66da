// Build helper run by gmavenplus-plugin; `step` selects what to do.
//   classpath   (initialize)      unpack every AAR dependency into target/aars/<g>_<a>_<v>/ and make its
//                                 classes.jar the artifact's file, so kotlinc, kapt, javac and surefire all see it
//   kapt-prepare (generate-sources) copy the .kt sources for kapt; with `build.excludes` set, compile a copy of
//                                 src/main/java without the excluded paths (sources not yet in the build)
//   kapt-filter (process-sources) delete kapt outputs whose path also exists under src/main/java (given file wins)
//   aapt        (generate-sources) compile src/main/res + every AAR's res/ into target/robolectric/app.apk with
//                                 Debian aapt, write R classes for the AAR packages (not for the app: its R.java is
//                                 given) and com/android/tools/test_config.properties for Robolectric
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile

def target = new File(project.build.directory)
def aarRoot = new File(target, 'aars')
def say = { String m -> log.info("[aar.groovy] " + m) }   // `log` is the mojo's Maven logger

def aarDirs = {
    project.artifacts.findAll { it.type == 'aar' }.collect { a ->
        new File(aarRoot, "${a.groupId}_${a.artifactId}_${a.baseVersion}")
    }
}

switch (step) {
case 'classpath':
    def handler = new DefaultArtifactHandler('aar')
    handler.addedToClasspath = true
    handler.language = 'java'
    int n = 0
    project.artifacts.findAll { it.type == 'aar' }.each { a ->
        def dir = new File(aarRoot, "${a.groupId}_${a.artifactId}_${a.baseVersion}")
        def done = new File(dir, '.unpacked')
        if (!done.exists()) {
            dir.mkdirs()
            new ZipFile(a.file).withCloseable { z ->
                z.entries().each { e ->
                    if (e.directory) return
                    def f = new File(dir, e.name)
                    f.parentFile.mkdirs()
                    f.withOutputStream { it << z.getInputStream(e) }
                }
            }
            done.text = ''
            n++
        }
        def jar = new File(dir, 'classes.jar')
        if (!jar.exists()) {   // resource-only AAR: give it an empty jar
            new java.util.jar.JarOutputStream(new FileOutputStream(jar)).close()
        }
        // an AAR may bundle more jars in libs/: merge them with classes.jar into one jar
        def extra = (new File(dir, 'libs').listFiles() ?: []).findAll { it.name.endsWith('.jar') }
        if (extra) {
            def merged = new File(dir, 'classes-and-libs.jar')
            if (!merged.exists()) {
                def seen = [] as Set
                new java.util.jar.JarOutputStream(new FileOutputStream(merged)).withCloseable { out ->
                    ([jar] + extra).each { src ->
                        new ZipFile(src).withCloseable { z ->
                            z.entries().each { e ->
                                if (e.directory || !seen.add(e.name)) return
                                out.putNextEntry(new java.util.zip.ZipEntry(e.name))
                                out << z.getInputStream(e)
                                out.closeEntry()
                            }
                        }
                    }
                }
            }
            jar = merged
        }
        a.file = jar
        a.artifactHandler = handler
    }
    say "unpacked ${n} AAR(s); ${project.artifacts.count { it.type == 'aar' }} classes.jar on the class path"
    break

case 'kapt-prepare':
    // kapt's source roots are its <sourceDirs> PLUS project.compileSourceRoots, and every .java file in
    // them is a processor input: hide src/main/java from kapt, hand it a Kotlin-only copy instead.
    def src = new File(project.basedir, 'src/main/java')
    def copy = new File(target, 'kapt-src')
    def excludes = (project.properties['build.excludes'] ?: '').split(/\s+/).findAll { it }
    def kept = new File(target, 'src-main')
    copy.deleteDir(); kept.deleteDir()
    src.eachFileRecurse { f ->
        def rel = src.toPath().relativize(f.toPath()).toString()
        if (!f.isFile() || excludes.any { rel.startsWith(it) }) return
        if (f.name.endsWith('.kt')) {
            def t = new File(copy, rel)
            t.parentFile.mkdirs(); t.bytes = f.bytes
        }
        if (excludes) { def t = new File(kept, rel); t.parentFile.mkdirs(); t.bytes = f.bytes }
    }
    if (excludes) say "left out of the build: ${excludes.join(' ')}"
    project.compileSourceRoots.removeAll { new File(it).canonicalPath == src.canonicalPath }
    break

case 'kapt-filter':
    def gen = new File(target, 'generated-sources/kapt/compile')
    def given = new File(project.basedir, 'src/main/java')
    def root = new File(target, 'src-main').isDirectory() ? new File(target, 'src-main') : given
    if (!project.compileSourceRoots.any { new File(it).canonicalPath == root.canonicalPath })
        project.compileSourceRoots.add(0, root.path)   // undo kapt-prepare
    if (gen.isDirectory()) {
        gen.eachFileRecurse { f ->
            if (f.isFile()) {
                def rel = gen.toPath().relativize(f.toPath()).toString()
                if (new File(given, rel).exists()) {
                    say "given file wins, dropping kapt output ${rel}"
                    f.delete()
                }
            }
        }
    }
    break

case 'aapt':
    def res = new File(project.basedir, 'src/main/res')
    def manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
    if (!manifest.exists()) { say 'no src/main/AndroidManifest.xml, skipping aapt'; break }
    def out = new File(target, 'robolectric')
    def rJava = new File(target, 'generated-sources/aar-r')
    out.mkdirs(); rJava.mkdirs()
    def cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors',
               '-M', manifest.path, '-I', project.properties['aapt.framework'],
               '-F', new File(out, 'app.apk').path, '--output-text-symbols', out.path,
               '-J', new File(out, 'r-all').tap { mkdirs() }.path]
    def appPkg = (manifest.text =~ /package="([^"]+)"/)[0][1]
    if (res.isDirectory()) {
        // aapt reads a copy of src/main/res; if it has no values/public.xml, one is written from the given
        // R.java so that every resource that exists gets exactly the id R.java names
        def appRes = new File(out, 'app-res'); appRes.deleteDir()
        res.eachFileRecurse { f ->
            if (f.isFile()) {
                def t = new File(appRes, res.toPath().relativize(f.toPath()).toString())
                t.parentFile.mkdirs(); t.bytes = f.bytes
            }
        }
        def givenR = new File(project.basedir, "src/main/java/${appPkg.replace('.', '/')}/R.java")
        if (givenR.exists() && !new File(res, 'values/public.xml').exists()) {
            def have = [:]   // "type/RName" -> resource name as written in res/
            appRes.eachDir { d ->
                def t = d.name.split('-')[0]
                if (t == 'values') {
                    d.eachFileMatch(~/.*\.xml/) { f ->
                        (f.text =~ /<(string|color|dimen|style|bool|integer|array|string-array|integer-array|plurals|attr|item)\b([^>]*)>/).each { m ->
                            def nm = (m[2] =~ /name="([^"]+)"/); if (!nm) return
                            def name = nm[0][1]
                            def typ = [ 'string-array': 'array', 'integer-array': 'array' ][m[1]] ?: m[1]
                            if (typ == 'item') { def ty = (m[2] =~ /type="(\w+)"/); if (!ty) return; typ = ty[0][1] }
                            have["${typ}/${name.replace('.', '_')}"] = [typ, name]
                        }
                    }
                } else {
                    d.eachFile { f -> def n = f.name.replaceFirst(/\..*$/, ''); have["${t}/${n}"] = [t, n] }
                }
            }
            def pub = new StringBuilder('<resources>\n')
            def type = null
            givenR.eachLine { l ->
                def mc = l =~ /static final class (\w+)/
                if (mc) type = mc[0][1]
                def mf = l =~ /public static (?:final )?int (\w+) = (\d+);/
                if (mf && type && have["${type}/${mf[0][1]}"]) {
                    def (t, n) = have["${type}/${mf[0][1]}"]
                    pub << "  <public type=\"${t}\" name=\"${n}\" id=\"0x${Long.toHexString(mf[0][2] as long)}\"/>\n"
                }
            }
            pub << '</resources>\n'
            new File(appRes, 'values').mkdirs()
            new File(appRes, 'values/public.xml').text = pub.toString()
        }
        cmd += ['-S', appRes.path]
    }
    def libs = aarDirs().findAll { new File(it, 'res').isDirectory() && new File(it, 'res').list().length > 0 }
    def dropped = []
    // attributes that API 29's framework-res.apk defines; AAR values naming any other android: attr
    // (e.g. android:lStar, API 31) are cut out below, or aapt fails to link
    def fwAttrs = new HashSet()
    def dump = new ProcessBuilder('aapt', 'dump', 'resources', project.properties['aapt.framework']).start()
    dump.inputStream.eachLine { l -> def m = l =~ /spec resource 0x\w+ android:attr\/(\w+)/; if (m) fwAttrs << m[0][1] }
    dump.waitFor()
    def cut = [] as Set
    libs.each { dir ->
        // framework-res.apk is API 29: resources that only exist for API 30+ cannot be linked; drop them
        new File(dir, 'res').eachDir { d ->
            def m = d.name =~ /-v(\d+)(-|$)/
            if (m && (m[0][1] as int) >= 30) { dropped << "${dir.name}/res/${d.name}"; d.deleteDir() }
        }
        // Debian's aapt is aapt1: it rejects the <id name=".."/> shorthand that AARs now use
        new File(dir, 'res').eachDirMatch(~/values.*/) { vd ->
            vd.eachFileMatch(~/.*\.xml/) { f ->
                def t = f.text
                def t2 = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                t2 = t2.replaceAll(/<attr name="android:(\w+)"\s*\/>/) { all, n -> n in fwAttrs ? all : { cut << n; '' }() }
                t2 = t2.replaceAll(/(?s)<item name="android:(\w+)"[^>]*>.*?<\/item>/) { all, n -> n in fwAttrs ? all : { cut << n; '' }() }
                if (t2 != t) f.text = t2
            }
        }
        cmd += ['-S', new File(dir, 'res').path]
    }
    def p = new ProcessBuilder(cmd).redirectErrorStream(true).start()
    def text = p.inputStream.text
    if (p.waitFor() != 0) { println text; throw new RuntimeException('aapt failed') }
    if (text.trim()) say text.readLines().take(20).join('\n')
    // final ids of every symbol in the apk
    def ids = [:]
    new File(out, 'R.txt').eachLine { l ->
        def m = l =~ /^(\S+) (\S+) (\S+) (.*)$/
        if (m) ids["${m[0][2]} ${m[0][3]}"] = [m[0][1], m[0][4]]
    }
    // one R class per AAR package, holding only that AAR's own symbols (as AGP does)
    int nr = 0
    libs.findAll { new File(it, 'R.txt').exists() && new File(it, 'AndroidManifest.xml').exists() }.each { dir ->
        def pkg = (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
        def byType = new TreeMap()
        new File(dir, 'R.txt').eachLine { l ->
            def m = l =~ /^(\S+) (\S+) (\S+) (.*)$/
            if (!m) return
            def key = "${m[0][2]} ${m[0][3]}"
            // symbols cut for aapt (e.g. styleable ColorStateListItem_android_lStar) keep the AAR's own
            // placeholder value, so library code still links (NoSuchFieldError otherwise)
            def v = ids[key] ?: [m[0][1], m[0][4]]
            byType.computeIfAbsent(m[0][2], { [] }) << [m[0][3], v[0], v[1]]
        }
        def sb = new StringBuilder("package ${pkg};\n\npublic final class R {\n  private R() {}\n")
        byType.each { type, syms ->
            sb << "  public static final class ${type} {\n    private ${type}() {}\n"
            syms.unique { it[0] }.each { name, jt, val ->
                sb << (jt == 'int' ? "    public static final int ${name} = ${val};\n"
                                   : "    public static final int[] ${name} = ${val};\n")
            }
            sb << "  }\n"
        }
        sb << "}\n"
        def f = new File(rJava, pkg.replace('.', '/') + '/R.java')
        if (new File(project.basedir, 'src/main/java/' + pkg.replace('.', '/') + '/R.java').exists()) return
        f.parentFile.mkdirs(); f.text = sb.toString(); nr++
    }
    project.addCompileSourceRoot(rJava.path)
    // Robolectric reads this from the test class path (what AGP writes with includeAndroidResources)
    def cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
    cfg.parentFile.mkdirs()
    def merged = new File(out, 'AndroidManifest.xml'); merged.text = manifest.text
    def assets = new File(out, 'assets'); assets.mkdirs()
    cfg.text = """android_merged_manifest=${merged.absolutePath}
android_merged_resources=${new File(out, 'res').absolutePath}
android_merged_assets=${assets.absolutePath}
android_resource_apk=${new File(out, 'app.apk').absolutePath}
android_custom_package=${appPkg}
"""
    if (cut) say "aapt: removed uses of android: attributes unknown to API 29: ${cut.join(', ')}"
    if (dropped) say "aapt: dropped API 30+ resource dirs: ${dropped.join(', ')}"
    say "aapt: ${libs.size()} AAR res dirs -> app.apk; ${nr} library R classes"
    break

default:
    throw new RuntimeException("unknown step ${step}")
}
