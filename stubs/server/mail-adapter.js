// Stand-in for a real mail service (none can be reached here). It sends nothing: it records
// each mail parse-server asks for as one JSON line in a log file.
const fs = require('fs');
const path = require('path');

class MailAdapter {
  constructor({ logFile }) {
    this.logFile = logFile;
  }

  record(mail) {
    fs.mkdirSync(path.dirname(this.logFile), { recursive: true });
    fs.appendFileSync(this.logFile, JSON.stringify({ time: new Date().toISOString(), ...mail }) + '\n');
    return Promise.resolve();
  }

  sendMail({ to, subject, text }) {
    return this.record({ kind: 'mail', to, subject, text });
  }

  sendPasswordResetEmail({ link, appName, user }) {
    return this.record({ kind: 'passwordReset', to: user.get('email'), appName, link });
  }

  sendVerificationEmail({ link, appName, user }) {
    return this.record({ kind: 'verification', to: user.get('email'), appName, link });
  }
}

module.exports = MailAdapter;
