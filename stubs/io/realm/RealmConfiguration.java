// Stand-in for the Realm database (io.realm; its engine is native Android code that does not load on the JVM): where a store lives (Context.getFilesDir()/name), its schema version and its migration.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    private final File mFile;
    private final long mSchemaVersion;
    private final RealmMigration mMigration;

    private RealmConfiguration(Builder builder) {
        mFile = new File(builder.mDir, builder.mName);
        mSchemaVersion = builder.mSchemaVersion;
        mMigration = builder.mMigration;
    }

    File getFile() {
        return mFile;
    }

    long getSchemaVersion() {
        return mSchemaVersion;
    }

    RealmMigration getMigration() {
        return mMigration;
    }

    public static class Builder {
        private final File mDir;
        private String mName = "default.realm";
        private long mSchemaVersion;
        private RealmMigration mMigration;

        /**
         * Needs Realm.init(Context) first: the file goes to that context's files folder.
         */
        public Builder() {
            mDir = Realm.filesDir();
        }

        public Builder name(String name) {
            mName = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            mSchemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            mMigration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
