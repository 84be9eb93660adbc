#!/usr/bin/env bash
# Writes values/public.xml and values/ids.xml into OUT so that aapt gives every resource that RES defines
# the id R.java names for it (R.java is the truth; it is not regenerated).
# Usage: pin-ids.sh R.java RES OUT
set -euo pipefail
rjava=$1 res=$2 out=$3
mkdir -p "$out/values"
{
  # resources defined as files: res/<type>[-qualifiers]/<name>.<ext>
  find "$res" -mindepth 2 -maxdepth 2 -type f ! -path '*/values*' |
    sed -E 's#.*/([a-z]+)(-[^/]*)?/([^/.]+)\.[^/]*$#\1 \3#'
  # resources defined in values files: <type name="..."> or <item type="..." name="...">
  cat "$res"/values*/*.xml 2>/dev/null | tr '\n' ' ' | grep -oE '<[a-z-]+ [^>]*>' | awk '
    match($0, /name="[^"]+"/) {
      n = substr($0, RSTART + 6, RLENGTH - 7); gsub(/\./, "_", n)
      t = substr($1, 2)
      if (t == "item" && match($0, /type="[a-z]+"/)) t = substr($0, RSTART + 6, RLENGTH - 7)
      if (t ~ /-array$/) t = "array"
      print t, n
    }'
} | sort -u > "$out/defined.txt"
awk -v out="$out" '
  FNR == NR { def[$1 " " $2] = 1; next }
  /public static final class/ { type = $5; next }
  /public static final int [A-Za-z_0-9]+ = 0x7f/ {
    name = $5; id = $7; sub(/;/, "", id)
    if (type == "id") ids = ids "  <item type=\"id\" name=\"" name "\"/>\n"
    if (type == "id" || ((type " " name) in def))
      pub = pub "  <public type=\"" type "\" name=\"" name "\" id=\"" id "\"/>\n"
  }
  END {
    printf "<resources>\n%s</resources>\n", pub > (out "/values/public.xml")
    printf "<resources>\n%s</resources>\n", ids > (out "/values/ids.xml")
  }' "$out/defined.txt" "$rjava"
rm "$out/defined.txt"
