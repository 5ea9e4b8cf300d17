// Android part of the Maven build. Run by gmavenplus-plugin (phase generate-sources), so every
// later mojo (kotlinc, javac, surefire) sees its results. Bindings from gmavenplus: project, session, log.
//
// 1. Class path. Many Google POMs name AAR dependencies without <type>aar</type>, so Maven looks
//    for .jar files that do not exist. The pom therefore declares each AAR with <type>aar</type> and
//    an exclusion of *:* (Maven then resolves only that .aar), and this script resolves the whole
//    dependency graph again: every node whose own POM says <packaging>aar</packaging> becomes an
//    .aar before Maven's usual conflict resolution (nearest wins, scopes) runs on the graph. The
//    result replaces the project's resolved artifacts; each AAR is unpacked to target/aars/ and its
//    classes.jar (and libs/*.jar) stands for it on the compile and test class paths.
// 2. Resources. Debian's aapt (aapt1) compiles src/main/res plus every AAR's res/ (as overlays,
//    app first, then each library before the libraries it depends on) against the API 29
//    framework-res.apk into target/resources.ap_ (for Robolectric) and writes R.java for the app
//    package; R.java for every AAR package is written from the AAR's R.txt with aapt's ids.
// 3. Sources. src/main/java, less the files listed in android.excluded.sources (those that do not
//    compile yet), is copied to target/app-sources, the compile source root of kotlinc and javac.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.artifact.versioning.VersionRange
import org.eclipse.aether.DefaultRepositorySystemSession
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact as AArt
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.collection.DependencyGraphTransformer
import org.eclipse.aether.graph.Dependency as ADep
import org.eclipse.aether.graph.Exclusion as AExcl
import org.eclipse.aether.resolution.ArtifactRequest
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

def props = new Properties(); props.putAll(project.properties); props.putAll(session.userProperties)   // -D wins
def target = new File(project.build.directory)
target.mkdirs()
def repoSystem = session.container.lookup(RepositorySystem)
def repoSession = session.repositorySession
def repos = project.remoteProjectRepositories

def onClasspath = new DefaultArtifactHandler('jar')
onClasspath.addedToClasspath = true
onClasspath.language = 'java'
onClasspath.extension = 'jar'

// ================================ 1. resolve ====================================================
def toADep = { d ->
  def excl = (d.exclusions ?: []).findAll { !(d.type == 'aar' && it.groupId == '*' && it.artifactId == '*') }
      .collect { new AExcl(it.groupId, it.artifactId, '*', '*') }
  new ADep(new AArt(d.groupId, d.artifactId, d.classifier ?: '', d.type == 'aar' ? 'aar' : (d.type ?: 'jar'), d.version),
           d.scope ?: 'compile', d.isOptional(), excl)
}
def roots = project.dependencies.findAll { it.scope != 'system' }.collect(toADep)
def managed = (project.dependencyManagement?.dependencies ?: []).collect(toADep)

def packagingCache = [:]
def pomPackaging = { a ->
  packagingCache.computeIfAbsent("${a.groupId}:${a.artifactId}:${a.version}".toString()) {
    def pom = repoSystem.resolveArtifact(repoSession,
        new ArtifactRequest(new AArt(a.groupId, a.artifactId, '', 'pom', a.version), repos, null)).artifact.file
    def m = (pom.getText('UTF-8') =~ /<packaging>\s*([^<\s]+)\s*<\/packaging>/)
    m.find() ? m.group(1) : 'jar'
  }
}
def mavenTransformer = repoSession.dependencyGraphTransformer
def collectSession = new DefaultRepositorySystemSession(repoSession)
collectSession.ignoreArtifactDescriptorRepositories = true   // only the project's repositories (Central here)
collectSession.dependencyGraphTransformer = { root, ctx ->
  def done = new IdentityHashMap()
  def retype
  retype = { n ->
    if (done.put(n, true)) return
    def a = n.artifact
    if (a != null && n.dependency != null && a.extension == 'jar' && !a.classifier && pomPackaging(a) == 'aar')
      n.artifact = new AArt(a.groupId, a.artifactId, '', 'aar', a.version)
    n.children.each { retype(it) }
  }
  retype(root)
  mavenTransformer.transformGraph(root, ctx)
} as DependencyGraphTransformer
def graph = repoSystem.collectDependencies(collectSession, new CollectRequest(roots, managed, repos)).root

// the tree, for people (mvn dependency:tree cannot show it)
def tree = new StringBuilder()
def dump
dump = { n, indent -> n.children.each { c -> tree << indent << c.artifact << ' ' << c.dependency.scope << '\n'; dump(c, indent + '  ') } }
dump(graph, '')
new File(target, 'android-dependency-tree.txt').text = tree.toString()

// reverse post-order: each library comes before the libraries it depends on (aapt overlay order)
def order = []
def seen = new HashSet()
def visit
visit = { n ->
  n.children.reverse().each { c ->
    if (seen.add("${c.artifact.groupId}:${c.artifact.artifactId}".toString())) { visit(c); order << c }
  }
}
visit(graph)
order = order.reverse()

def resolved = new LinkedHashSet()
def aars = []                          // Maven artifacts that are AARs, in overlay order
order.each { n ->
  def a = n.artifact
  if (a.extension == 'pom') return
  def scope = n.dependency.scope
  // an app compiles against what it ships: runtime-scoped (Gradle 'implementation') deps too
  if (scope == 'runtime') scope = 'compile'
  def file = repoSystem.resolveArtifact(repoSession, new ArtifactRequest(a, repos, null)).artifact.file
  def art = new org.apache.maven.artifact.DefaultArtifact(a.groupId, a.artifactId,
      VersionRange.createFromVersion(a.version), scope, a.extension, a.classifier ?: null, onClasspath)
  art.file = file
  art.resolved = true
  resolved << art
  if (a.extension == 'aar') aars << art
}

// ---- make AAR res/ (written for aapt2) acceptable to aapt1 ---------------------------------------
//  * values: <id name="x"/> -> <item type="id" name="x"/>; no format= on android: attrs in styleables
//  * other XML: "@id/x" -> "@+id/x" (aapt2 allows a forward @id before the @+id that defines it)
//  * inline <aapt:attr name="android:drawable">...</aapt:attr> -> a separate file in the same folder
//    (aapt2 does the same when it compiles), referenced by the parent element's attribute
def AAPT_NS = 'http://schemas.android.com/aapt'
def writeXml = { doc, File f ->
  javax.xml.transform.TransformerFactory.newInstance().newTransformer()
      .transform(new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(f))
}
def aapt1Compat = { File res ->
  if (!res.isDirectory()) return
  res.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    if (!f.name.endsWith('.xml')) return
    def text = f.getText('UTF-8')
    if (f.parentFile.name.startsWith('values')) {
      def fixed = text.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                      .replaceAll(/<id\s+name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
                      .replaceAll(/<attr\b[^>]*>/) { String tag ->
                        tag.contains('name="android:') ? tag.replaceAll(/\s+format="[^"]*"/, '') : tag }
      if (fixed != text) f.write(fixed, 'UTF-8')
      return
    }
    if (text.contains('"@id/')) { text = text.replace('"@id/', '"@+id/'); f.write(text, 'UTF-8') }
    if (!text.contains(AAPT_NS)) return
    def dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance()
    dbf.namespaceAware = true
    def doc = dbf.newDocumentBuilder().parse(f)
    def root = doc.documentElement
    def base = f.name - '.xml'
    def type = f.parentFile.name.split('-')[0]
    int count = 0
    def list = doc.getElementsByTagNameNS(AAPT_NS, 'attr')
    (0..<list.length).collect { list.item(it) }.reverse().each { el ->     // innermost first
      def child = (0..<el.childNodes.length).collect { el.childNodes.item(it) }
          .find { it.nodeType == org.w3c.dom.Node.ELEMENT_NODE }
      def name = "aapt_inline_${base}__${count++}"
      def out = dbf.newDocumentBuilder().newDocument()
      def copy = out.importNode(child, true)
      out.appendChild(copy)
      def rootAttrs = root.attributes
      (0..<rootAttrs.length).each { i ->
        def at = rootAttrs.item(i)
        if (at.name.startsWith('xmlns:') && !copy.hasAttribute(at.name))
          copy.setAttributeNS('http://www.w3.org/2000/xmlns/', at.name, at.value)
      }
      writeXml(out, new File(f.parentFile, name + '.xml'))
      def attrName = el.getAttribute('name')
      def prefix = attrName.contains(':') ? attrName.split(':')[0] : null
      el.parentNode.setAttributeNS(prefix ? root.lookupNamespaceURI(prefix) : null, attrName, "@${type}/${name}")
      el.parentNode.removeChild(el)
    }
    writeXml(doc, f)
  }
}

// Kotlin 1.7 (kept for kotlin-android-extensions) crashes on .kotlin_module files written by
// Kotlin 2 (e.g. in androidx.test:monitor 1.8.0, which Robolectric brings). Such a file only maps
// top-level Kotlin functions to their classes: drop it from an AAR's classes.jar if newer than 1.7.
def dropNewKotlinModules = { File jar ->
  if (!jar.exists()) return
  def tooNew = []
  new ZipFile(jar).withCloseable { zip ->
    zip.entries().findAll { it.name.startsWith('META-INF/') && it.name.endsWith('.kotlin_module') }.each { e ->
      def ins = new DataInputStream(zip.getInputStream(e))
      int n = ins.readInt(); int major = n > 0 ? ins.readInt() : 0; int minor = n > 1 ? ins.readInt() : 0
      ins.close()
      if (major > 1 || (major == 1 && minor > 7)) tooNew << e.name
    }
  }
  if (!tooNew) return
  def tmp = new File(jar.path + '.tmp')
  new ZipFile(jar).withCloseable { zip ->
    new ZipOutputStream(new FileOutputStream(tmp)).withCloseable { out ->
      zip.entries().each { e ->
        if (e.name in tooNew) return
        out.putNextEntry(new ZipEntry(e.name))
        zip.getInputStream(e).withCloseable { out << it }
        out.closeEntry()
      }
    }
  }
  jar.delete(); tmp.renameTo(jar)
}

// ---- unpack the AARs; classes.jar stands for the .aar on the class path ----------------------------
def aarDir = new File(target, 'aars')
def libs = []                          // [package, res dir] of non-test AARs, in overlay order
aars.each { a ->
  def aar = a.file
  def dir = new File(aarDir, "${a.groupId}-${a.artifactId}-${a.baseVersion}")
  def stamp = new File(dir, '.unpacked')
  def stampText = "3|${aar.path}|${aar.length()}"        // bump the 1 when the preparation below changes
  if (!stamp.exists() || stamp.text != stampText) {
    dir.deleteDir(); dir.mkdirs()
    new ZipFile(aar).withCloseable { zip ->
      zip.entries().each { e ->
        def out = new File(dir, e.name)
        if (!out.canonicalPath.startsWith(dir.canonicalPath)) return
        if (e.directory) { out.mkdirs(); return }
        out.parentFile.mkdirs()
        zip.getInputStream(e).withCloseable { ins -> out.withOutputStream { it << ins } }
      }
    }
    aapt1Compat(new File(dir, 'res'))
    def classes = new File(dir, 'classes.jar')
    if (!classes.exists()) new ZipOutputStream(new FileOutputStream(classes)).close()   // AAR without code
    dropNewKotlinModules(classes)
    // AARs built on the old support library (android.jetify.aars) get their classes moved to androidx
    if ("${a.groupId}:${a.artifactId}".toString() in (props['android.jetify.aars'] ?: '').split(',')*.trim()) {
      def out = new File(dir, 'classes-jetified.jar')
      com.android.tools.build.jetifier.processor.Processor.getField('Companion').get(null).createProcessor3(
          com.android.tools.build.jetifier.core.config.ConfigParser.INSTANCE.loadDefaultConfig(),
          false, false, false, false, false, null)
          .transform2([new com.android.tools.build.jetifier.processor.FileMapping(classes, out)] as Set, false, false)
      classes.delete(); out.renameTo(classes)
    }
    stamp.text = stampText
  }
  a.file = new File(dir, 'classes.jar')
  new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.sort()?.each { j ->
    def extra = new org.apache.maven.artifact.DefaultArtifact(a.groupId, "${a.artifactId}__${j.name - '.jar'}",
        VersionRange.createFromVersion(a.version), a.scope, 'jar', null, onClasspath)
    extra.file = j; extra.resolved = true
    resolved << extra
  }
  def manifest = new File(dir, 'AndroidManifest.xml')
  def m = manifest.exists() ? (manifest.getText('UTF-8') =~ /package\s*=\s*"([^"]+)"/) : null
  if (m?.find() && a.scope != 'test') libs << [m.group(1), new File(dir, 'res'), new File(dir, 'R.txt')]
}
project.resolvedArtifacts = resolved

// ================================ 3. sources =====================================================
def srcRoot = new File(project.basedir, 'src/main/java')
def appSources = new File(target, 'app-sources')
def excludedList = new File(props['android.excluded.sources'] ?: '-none-')
def excluded = excludedList.isFile() ? excludedList.readLines('UTF-8').collect { it.replaceAll(/#.*/, '').trim() }.findAll { it } as Set : [] as Set
appSources.deleteDir(); appSources.mkdirs()
// classes of files that have since been left out must not linger on the class path
new File(project.build.outputDirectory).deleteDir()
int copied = 0
srcRoot.eachFileRecurse(groovy.io.FileType.FILES) { f ->
  def rel = project.basedir.toPath().relativize(f.toPath()).toString()
  if (rel in excluded) return
  def out = new File(appSources, srcRoot.toPath().relativize(f.toPath()).toString())
  out.parentFile.mkdirs()
  java.nio.file.Files.copy(f.toPath(), out.toPath())
  copied++
}
// the tests likewise: src/test/java less the listed files, to target/test-sources
def testRoot = new File(project.basedir, 'src/test/java')
def testSources = new File(target, 'test-sources')
testSources.deleteDir(); testSources.mkdirs()
new File(project.build.testOutputDirectory).deleteDir()
if (testRoot.isDirectory()) testRoot.eachFileRecurse(groovy.io.FileType.FILES) { f ->
  if (project.basedir.toPath().relativize(f.toPath()).toString() in excluded) return
  def out = new File(testSources, testRoot.toPath().relativize(f.toPath()).toString())
  out.parentFile.mkdirs()
  java.nio.file.Files.copy(f.toPath(), out.toPath())
}

// stand-ins of outside libraries (stubs/<library>/src) are compiled with the app; the backend stand-in
// (stubs/backend, a server) with the tests
new File(project.basedir, 'stubs').listFiles()?.findAll { it.isDirectory() }?.each { stub ->
  def src = new File(stub, 'src')
  if (!src.isDirectory()) return
  if (stub.name == 'backend') { project.addTestCompileSourceRoot(src.path); return }
  src.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def out = new File(appSources, src.toPath().relativize(f.toPath()).toString())
    out.parentFile.mkdirs()
    java.nio.file.Files.copy(f.toPath(), out.toPath())
    copied++
  }
}
log.info("sources: ${copied} files, ${excluded.size()} left out (${excludedList.name})")

// ================================ 2. aapt =======================================================
if (!new File(props['android.framework.res']).isFile() ||
    !System.getenv('PATH').split(':').any { new File(it, 'aapt').canExecute() })
  throw new IllegalStateException("Debian's aapt and ${props['android.framework.res']} are needed: run tools/install-build-deps.sh")
def rDir = new File(target, 'generated-sources/r')
rDir.deleteDir(); rDir.mkdirs()
def symbolsDir = new File(target, 'aapt'); symbolsDir.mkdirs()
def apk = new File(props['android.resource.apk'])
def appPackage = props['android.package']
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', props['android.manifest'], '-I', props['android.framework.res'],
           '-J', rDir.path, '-F', apk.path, '--output-text-symbols', symbolsDir.path]
def resDirs = ([new File(props['android.res.dir'])] + libs.collect { it[1] }).findAll { it.isDirectory() && it.list().length > 0 }
resDirs.each { cmd += ['-S', it.path] }
def assets = new File(project.basedir, 'src/main/assets')
if (assets.isDirectory()) cmd += ['-A', assets.path]
log.info("aapt: ${resDirs.size()} res folders (app + ${resDirs.size() - 1} AARs) -> ${apk}")
def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
def output = proc.inputStream.getText('UTF-8')
if (proc.waitFor() != 0) {
  log.error(output)
  throw new IllegalStateException("aapt failed: ${cmd.join(' ')}")
}
if (output.trim()) log.debug(output)

// R.java for each AAR package, holding only the symbols its own R.txt lists (what AGP does; aapt's
// --extra-packages would give every package all ~5000 symbols: 100 MB of R.java for ~50 packages),
// with the values aapt gave them in the app's R.txt. Constant (final) ids, like the app's R.
def appSymbols = [:]
new File(symbolsDir, 'R.txt').eachLine('UTF-8') { line ->
  def m = line =~ /^(int(?:\[\])?) (\S+) (\S+) (.*)$/
  if (m.matches()) appSymbols[m.group(2) + ' ' + m.group(3)] = [m.group(1), m.group(4)]
}
// android.extra.r.packages (colon-separated): more packages that get an R with every symbol, e.g.
// for library sources kept in src/main/java whose resources live in src/main/res
def extra = (props['android.extra.r.packages'] ?: '').split(':')*.trim().findAll { it }
  .collect { [it, new File(props['android.res.dir']), new File('-none-')] }
def done = ([appPackage] + (props['android.own.r.packages'] ?: '').split(':')*.trim().findAll { it }) as Set
int written = 0
(libs + extra).each { lib ->
  def (pkg, res, rTxt) = lib
  if (!done.add(pkg)) return
  def keys = rTxt.exists() ? rTxt.readLines('UTF-8').collect { it.split(' ') }.findAll { it.length >= 3 }
                                  .collect { it[1] + ' ' + it[2] }
                           : (res.isDirectory() ? appSymbols.keySet() : [])
  def byType = new TreeMap()
  keys.each { k -> if (appSymbols[k]) byType.computeIfAbsent(k.split(' ')[0]) { new TreeMap() }[k.split(' ')[1]] = appSymbols[k] }
  if (!byType) return
  def src = new StringBuilder("/* generated by src/build/android.groovy from the AAR's R.txt */\npackage ${pkg};\n\npublic final class R {\n")
  byType.each { type, fields ->
    src << "  public static final class ${type} {\n"
    fields.each { name, tv -> src << "    public static final ${tv[0]} ${name} = ${tv[1]};\n" }
    src << "  }\n"
  }
  src << "}\n"
  def out = new File(rDir, pkg.replace('.', '/') + '/R.java')
  out.parentFile.mkdirs()
  out.setText(src.toString(), 'UTF-8')
  written++
}
log.info("R.java: ${appPackage} (${appSymbols.size()} symbols) + ${written} library packages with resources")
project.addCompileSourceRoot(rDir.path)
