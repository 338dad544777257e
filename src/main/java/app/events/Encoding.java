/*
 * Wraps a non-null encoding name as a value object: two instances are equal exactly when their
 * names are equal, and the hash is the name's hash XORed with a fixed constant, so equal names
 * hash alike.
 */
package app.events;

import TextJoiner.AppUtils;

public final class Encoding {
    public final String name;

    public Encoding(String name) {
        if (name == null) {
            throw new NullPointerException("name is null");
        }
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Encoding)) {
            return false;
        }
        return name.equals(((Encoding) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode() ^ 0xf4243;
    }

    @Override
    public String toString() {
        return AppUtils.concat(new StringBuilder("Encoding{name=\""), name, "\"}");
    }
}
