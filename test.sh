set -e
mvn -q package dependency:build-classpath -Dmdep.outputFile=target/classpath
pass=0 fail=0
run() {
	expected=$1
	shift
	if [ "$(java -cp "$(cat target/classpath)" stubs/BungeeCord.java "$@" lobby lobby game)" = "$expected" ]; then
		pass=$((pass + 1))
	else
		fail=$((fail + 1))
		echo "FAILED: $*"
	fi
}
run "lobby: %all|Boom
game: %all|Boom" lobby %all Boom
run "game: %all|Hi" lobby nowhere,game Hi
run "cancelled player" player %all Boom
echo "$pass passed, $fail failed"
[ $fail = 0 ]
