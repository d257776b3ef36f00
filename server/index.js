// Local Parse Server for the GarroVia app: PostgreSQL database, files on disk,
// stand-in push and mail adapters, and the voice-effect page.
const path = require('path');
const fs = require('fs');

const dataDir = path.resolve(process.env.DATA_DIR || path.join(__dirname, 'data'));
// parse-server's logs (./logs) and the files adapter's store (./files) go under the working
// directory: make it the data folder before loading them.
fs.mkdirSync(dataDir, { recursive: true });
process.chdir(dataDir);

const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const PushAdapter = require('../stubs/server/push-adapter');
const MailAdapter = require('../stubs/server/mail-adapter');

const port = Number(process.env.PORT || 1337);
const host = '127.0.0.1';
const serverURL = `http://${host}:${port}/parse`;

const server = new ParseServer({
  appId: 'YOUR_PARSE_APPLICATION_ID',
  clientKey: 'YOUR_PARSE_CLIENT_KEY',
  masterKey: process.env.MASTER_KEY || 'local-master-key',
  masterKeyIps: ['127.0.0.1', '::1'],
  databaseURI: process.env.DATABASE_URI || 'postgres://garrovia:garrovia@127.0.0.1:5432/garrovia',
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  serverURL,
  publicServerURL: process.env.PUBLIC_SERVER_URL || serverURL,
  appName: 'GarroVia',
  allowClientClassCreation: true,
  // The app shows other users' names and avatars.
  enforcePrivateUsers: false,
  filesAdapter: new FSFilesAdapter(),
  fileUpload: { enableForPublic: true, enableForAnonymousUser: true, enableForAuthenticatedUser: true },
  push: { adapter: new PushAdapter({ logFile: process.env.PUSH_LOG || path.join(dataDir, 'pushes.log') }) },
  emailAdapter: new MailAdapter({ logFile: process.env.MAIL_LOG || path.join(dataDir, 'mails.log') }),
});

async function main() {
  await server.start();
  const app = express();
  app.use('/parse', server.app);
  // Stand-in for the original voice-effect page (see the page itself).
  app.get('/effect/test.php', (req, res) => {
    res.sendFile(path.join(__dirname, '..', 'stubs', 'server', 'effect', 'index.html'));
  });
  app.listen(port, host, () => console.log(`Parse Server on ${serverURL}`));
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
