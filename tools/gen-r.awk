# R.java of one AAR package: the symbols of its R.txt with the ids of the final build's R.txt
# usage: awk -v pkg=PACKAGE -f gen-r.awk target/android/R.txt LIB/R.txt... > R.java
FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; jt[k] = $1; next }
{ k = $2 " " $3; if (!(k in val) || (k in done)) next
  done[k] = 1; t = $2; if (!(t in seen)) { seen[t] = 1; order[++n] = t }
  body[t] = body[t] "    public static final " jt[k] " " $3 " = " (jt[k] == "int[]" ? "new int[] " : "") val[k] ";\n" }
END { print "package " pkg ";\npublic final class R {"
  for (i = 1; i <= n; i++) { print "  public static final class " order[i] " {"; printf "%s", body[order[i]]; print "  }" }
  print "}" }
