#!/usr/bin/env python3
"""Recomputes which files compile, and writes the pom's excludes and the README's list of files out.

javac compiles every file of the main roots against the pom's libraries, the files with errors are
dropped, and so on until what is left compiles; then the same for the test roots against that.
Run it from the checkout's root: python3 .ci/excludes.py   (a few minutes, about 12 GB of memory)
"""
import collections, os, re, shutil, subprocess, tempfile

ROOTS = ["src/main/java", "stubs/src/main/java"]
TEST_ROOTS = ["src/test/java"]
GENERATED = ["target/generated-sources/protobuf/java", "target/generated-sources/protobuf/java-protoc2",
             "target/generated-sources/antlr4"]
ERROR = re.compile(r"^(\S+\.java):\d+: error")
MISSING = re.compile(r"error: package ([\w.]+) does not exist|location: package ([\w.]+)")


def sources(roots):
    return sorted(os.path.join(d, f) for r in roots if os.path.isdir(r)
                  for d, _, fs in os.walk(r) for f in fs if f.endswith(".java"))


def javac(files, cp, outdir):
    with tempfile.NamedTemporaryFile("w", suffix=".txt", delete=False) as listing:
        listing.write("\n".join(files))
    lombok = next(p for p in cp.split(":") if "/lombok-" in p)
    shutil.rmtree(outdir, ignore_errors=True)
    cmd = ["javac", "-J-Xmx12g", "-J-Xss8m", "-nowarn", "-encoding", "UTF-8", "--release", "17",
           "-processorpath", lombok, "-cp", cp, "-sourcepath", tempfile.mkdtemp(), "-implicit:none",
           "-Xmaxerrs", "1000000", "-XDshould-stop.ifError=FLOW", "-d", outdir, "@" + listing.name]
    run = subprocess.run(cmd, capture_output=True, text=True)
    return run.stdout + run.stderr


def twins(files, roots):
    """Files whose path stands in both roots: a pattern can't keep one copy, so both stay out."""
    seen = collections.Counter(relative(f, roots) for f in files)
    return {f for f in files if seen[relative(f, roots)] > 1}


def fixed_point(files, cp, outdir):
    """Returns the files that compile together, and the log of the first round."""
    first = None
    while True:
        log = javac(files, cp, outdir)
        first = first if first is not None else log
        bad = {m.group(1) for m in map(ERROR.match, log.splitlines()) if m}
        print(f"{outdir}: {len(files)} files, {len(bad)} with errors", flush=True)
        if not bad:
            return set(files), first
        files = [f for f in files if f not in bad]


def relative(path, roots):
    root = next(r for r in roots if path.startswith(r + "/"))
    return path[len(root) + 1:]


def patterns(files, kept, roots):
    """Exclude patterns, relative to the roots: a whole folder where none of it is kept.

    The compiler applies them to every source root, the generated ones too, so what is kept there
    counts as kept."""
    out = {relative(f, roots) for f in files if f not in kept}
    inside = {relative(f, roots + GENERATED) for f in kept}
    clash = out & inside
    if clash:
        raise SystemExit("kept in one root and out in the other, move one copy aside: " + ", ".join(sorted(clash)))
    kept_dirs = {d for p in inside for d in parent_dirs(p)}
    result = set()
    for p in out:
        top = p
        for d in reversed(parent_dirs(p)):
            if d not in kept_dirs:
                top = d + "/**"
                break
        result.add(top)
    return sorted(result)


def parent_dirs(path):
    parts = path.split("/")[:-1]
    return ["/".join(parts[:i]) for i in range(1, len(parts) + 1)]


def reasons(first_log, roots):
    by_file = collections.defaultdict(collections.Counter)
    current = None
    for line in first_log.splitlines():
        m = ERROR.match(line)
        if m:
            current = relative(m.group(1), roots)
        hit = MISSING.search(line)
        if hit and current:
            by_file[current][hit.group(1) or hit.group(2)] += 1
    return by_file


def readme_section(pats, by_file, test_pats):
    if not pats and not test_pats:
        return "None: every main and test file is in the build."
    groups = collections.defaultdict(list)
    for pat in pats:
        folder, _, name = pat[:-3].rpartition("/") if pat.endswith("/**") else pat.rpartition("/")
        groups[folder].append(name + ("/**" if pat.endswith("/**") else ""))
    lines = ["| package folder | excluded in it (pom patterns) | files | why |", "|---|---|---|---|"]
    for folder, names in sorted(groups.items()):
        files = [f for f in by_file["all"] if any(f == folder + "/" + n or n.endswith("/**")
                                                    and f.startswith(folder + "/" + n[:-2]) for n in names)]
        waits = collections.Counter()
        for f in files:
            waits.update(by_file.get(f, {}))
        why = ("uses classes still missing from " + ", ".join(p for p, _ in waits.most_common(3))
               if waits else "uses project files that are still out")
        lines.append(f"| `{folder}/` | {', '.join(names)} | {len(files)} | {why} |")
    lines.append("")
    lines.append("Tests still out (`testExcludes`), for the same reasons: " +
                 ", ".join(f"`{p}`" for p in test_pats) + ".")
    return "\n".join(lines)


def replace_between(text, start, end, body):
    a, b = text.index(start) + len(start), text.index(end)
    return text[:a] + "\n" + body + "\n" + text[b:]


def main():
    subprocess.run(["mvn", "-q", "-B", "generate-sources", "dependency:build-classpath", "-Dmdep.includeScope=test",
                    "-Dmdep.outputFile=target/excludes.cp"], check=True)
    cp = open("target/excludes.cp").read().strip()
    main_files = sources(ROOTS)
    main_twins = twins(main_files, ROOTS)
    kept, first = fixed_point([f for f in main_files if f not in main_twins] + sources(GENERATED), cp,
                              "target/excludes-main")
    test_files = sources(TEST_ROOTS)
    test_twins = twins(test_files, TEST_ROOTS)
    test_kept, _ = fixed_point([f for f in test_files if f not in test_twins], "target/excludes-main:" + cp,
                               "target/excludes-test")
    pats = patterns(main_files, kept, ROOTS)
    test_pats = patterns(test_files, test_kept, TEST_ROOTS)
    pom = open("pom.xml").read()
    pom = replace_between(pom, "<!--EXCLUDES-->", "<!--/EXCLUDES-->",
                          "\n".join(f"            <exclude>{p}</exclude>" for p in pats))
    pom = replace_between(pom, "<!--TEST-EXCLUDES-->", "<!--/TEST-EXCLUDES-->",
                          "\n".join(f"            <testExclude>{p}</testExclude>" for p in test_pats))
    open("pom.xml", "w").write(pom)
    by_file = reasons(first, ROOTS + GENERATED)
    by_file["all"] = [relative(f, ROOTS) for f in main_files if f not in kept]
    readme = open("README.md").read()
    readme = replace_between(readme, "<!--FILES-OUT-->", "<!--/FILES-OUT-->", readme_section(pats, by_file, test_pats))
    open("README.md", "w").write(readme)
    print(f"main: {len(kept)} of {len(main_files)} files in; tests: {len(test_kept)} of {len(test_files)}")


if __name__ == "__main__":
    main()
