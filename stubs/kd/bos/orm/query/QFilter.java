// Stand-in for the host platform: a query condition, "=" only; two numbers are equal by value (a BigInteger 5 matches a long 5).
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        // Any compare operator other than "=" throws UnsupportedOperationException here, whereas
        // the platform's QFilter also accepts others such as ">" or "in".
        if (!"=".equals(cp)) {
            throw new UnsupportedOperationException(cp);
        }
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public boolean test(DynamicObject row) {
        Object v = row.get(property);
        boolean equal = v instanceof Number && value instanceof Number
                ? new BigDecimal(v.toString()).compareTo(new BigDecimal(value.toString())) == 0
                : Objects.equals(v, value);
        return equal && ands.stream().allMatch(f -> f.test(row));
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(property + " " + cp + " " + value);
        ands.forEach(f -> s.append(" and ").append(f));
        return s.toString();
    }
}
