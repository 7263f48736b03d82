#!/usr/bin/env bash
# Starts the backend stand-in (stubs/backend) on 127.0.0.1, then the app under Robolectric with its
# settings pointed at it. Argument: the activity to start (default: the launcher, IntroActivity).
# SIGN_IN=email:password with LoginActivity types them into the login form and taps sign in.
# Leaves target/screen.txt (the visible texts) and, on x86_64, target/screen.png.
set -euo pipefail
cd "$(dirname "$0")"
ACTIVITY="${1:-com.syneren.bboxapp.activities.IntroActivity}"
PORT="${PORT:-8089}"
# Robolectric's native graphics (for the screenshot) ships for x86_64 Linux only; elsewhere just the texts
GRAPHICS=LEGACY; [ "$(uname -s)-$(uname -m)" = Linux-x86_64 ] && GRAPHICS=NATIVE
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/classes:$(cat target/classpath.txt)" backend.BackendServer "$PORT" &
BACKEND=$!
trap 'kill $BACKEND' EXIT
mvn -B -q surefire:test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
    -Dstart.activity="$ACTIVITY" -Dstart.backend="http://127.0.0.1:$PORT/" -Dstart.signin="${SIGN_IN:-}" -Drobolectric.graphicsMode=$GRAPHICS
cat target/screen.txt
